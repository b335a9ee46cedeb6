/*
 * Plain holder for one stored log entry's row id, type, code, description, URL and time; ElkLogDao
 * writes it as a row and reads rows back into it.
 */
package com.yx.basic.utils.log;

/**
 * One entry of the local log store that is uploaded later (type "ApiError" for failed calls).
 */
public class ElkLog {

    private long id;
    private String type;
    private String code;
    private String desc;
    private String url;
    /**
     * Creation time in milliseconds, kept unless ElkLogDao sets the stored value.
     */
    private long time = System.currentTimeMillis();

    public long getId() {
        return id;
    }

    /**
     * Package-private, like setTime, so only code in this package, such as ElkLogDao reading rows,
     * sets the stored values.
     */
    void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    void setTime(long time) {
        this.time = time;
    }
}
