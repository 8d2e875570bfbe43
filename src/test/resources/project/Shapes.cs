namespace Shapes
{
    public interface IShape { double Area(); }

    [Serializable]
    public class Circle : IShape
    {
        public double Area() => 3.14;
        public override string ToString() { return "Circle"; }
    }
}
