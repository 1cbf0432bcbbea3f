// Stand-in for the host platform: a text in several languages, keyed by language name (zh_CN, en_US).
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
    void setItem(String lang, String value);
}
