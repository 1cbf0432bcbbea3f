// Stand-in for the host platform: a multi-language text held as one text per language.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    public LocaleString() {
    }

    public LocaleString(Map<String, String> texts) {
        super(texts);
    }

    @Override
    public void setItem(String lang, String value) {
        put(lang, value);
    }
}
