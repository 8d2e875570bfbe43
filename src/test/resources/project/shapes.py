class Shape:
    def area(self):
        return 0


class Square(Shape):
    def __init__(self, side):
        self.side = side

    def area(self):
        return self.side * self.side


def total(shapes: list[Shape]) -> int:
    return sum(s.area() for s in shapes)


print(total([Square(2), Shape()]))
