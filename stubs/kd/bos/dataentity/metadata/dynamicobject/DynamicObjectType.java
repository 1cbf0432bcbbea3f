// Stand-in for the host platform: an entity type, its name and its properties.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {
    private final String name;
    private final List<IDataEntityProperty> properties;

    public DynamicObjectType(String name, IDataEntityProperty... properties) {
        this.name = name;
        this.properties = Arrays.asList(properties);
    }

    public String getName() {
        return name;
    }

    public List<IDataEntityProperty> getProperties() {
        return properties;
    }
}
