/*
 * A greenDAO entity with one row per setting name and a column for each value type. A row fills
 * only the column that matches the constructor that built it, and the others keep Java defaults
 * (0, false, null).
 */
package com.zero.xbzx.config;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One app setting in the COMMON_CONFIG table, keyed by {@link #name}; the value sits in the field of
 * its type (CommonConfigStore reads and writes them).
 */
@Entity
public class CommonConfig {
    /**
     * The name is the primary key, so no two rows share a name.
     */
    @Id
    private String name;
    private int intValue;
    private long longValue;
    private String stringValue;
    private boolean booleanValue;

    public CommonConfig() {
    }

    /**
     * Overload choice follows the argument's type: ("x", 5) stores 5 in intValue, while ("x", 5L)
     * picks the long constructor and stores it in longValue. Reading the wrong getter then returns
     * 0.
     */
    public CommonConfig(String name, int intValue) {
        this.name = name;
        this.intValue = intValue;
    }

    public CommonConfig(String name, long longValue) {
        this.name = name;
        this.longValue = longValue;
    }

    public CommonConfig(String name, String stringValue) {
        this.name = name;
        this.stringValue = stringValue;
    }

    /**
     * Used with the int, long and String constructors, a row keeps booleanValue false, so
     * getBooleanValue cannot tell "stored false" from "never set".
     */
    public CommonConfig(String name, boolean booleanValue) {
        this.name = name;
        this.booleanValue = booleanValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public long getLongValue() {
        return longValue;
    }

    public void setLongValue(long longValue) {
        this.longValue = longValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public boolean getBooleanValue() {
        return booleanValue;
    }

    public void setBooleanValue(boolean booleanValue) {
        this.booleanValue = booleanValue;
    }
}
