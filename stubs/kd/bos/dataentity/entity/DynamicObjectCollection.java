// Stand-in for the host platform: a list of rows, such as a query's result or a row's entry rows.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
