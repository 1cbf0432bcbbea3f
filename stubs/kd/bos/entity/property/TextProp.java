// Stand-in for the host platform: a text property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class TextProp implements IDataEntityProperty {
    private final String name;
    private final boolean dbColumn;

    public TextProp(String name, boolean dbColumn) {
        this.name = name;
        this.dbColumn = dbColumn;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasDbColumn() {
        return dbColumn;
    }
}
