/*
 * Its line and column layout fixes the ranges the JDT LS selection test expects.
 */
package shapes;

public class Square implements Shape {
    private final double side = Math.abs(2.0);

    public Square(double side) {
        this.side = side;
    }

    @Override
    public double area() {
        if (side > 0) { return side * side; }
        return "}".length();
    }
}
