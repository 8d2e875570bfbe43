/*
 * Implements Shape, so the implementation query finds it beside Square.
 */
package shapes;

public class Circle implements Shape {
    public double area() {
        return 3.14;
    }
}
