// Stand-in for the host platform: the languages that a multi-language text is kept in.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US
}
