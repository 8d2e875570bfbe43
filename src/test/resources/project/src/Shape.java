package shapes;

/** A shape with an area. {not a brace} */
public interface Shape {
    double area();

    /**
     * The test expects area and Unit as Shape's only children.
     */
    enum Unit { CM("c"), M("m"); Unit(String s) {} }
}
