/*
 * Wraps a single mutable int, set at construction and changeable through setValue.
 */
package zennonex.me.studio.train.ShapeUtils;

public class ShapeHandle {
    int value;

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public ShapeHandle(int value) {
        this.value = value;
    }
}
