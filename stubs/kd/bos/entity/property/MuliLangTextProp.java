// Stand-in for the host platform: a multi-language text property, which is a text property too.
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {
    public MuliLangTextProp(String name, boolean dbColumn) {
        super(name, dbColumn);
    }
}
