/*
 * Pairs a timer type with a drawable id for one menu row. The type's name serves as the row's text
 * through toString.
 */
package src.schimi.dsotimer.menu;

import src.schimi.dsotimer.data.type.AbstractType;

public class Item {
    public final AbstractType type;
    public final int icon;

    /**
     * The Integer icon is unboxed here, so passing null throws a NullPointerException.
     */
    public Item(AbstractType type, Integer icon) {
        this.type = type;
        this.icon = icon;
    }
    
    @Override
    public String toString() {
        return type.getName();
    }
    
    public AbstractType getType() {
    	return type;
    }
}
