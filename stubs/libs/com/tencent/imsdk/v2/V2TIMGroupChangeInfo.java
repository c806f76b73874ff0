// Stand-in for the Tencent IM SDK (V2TIM): one changed group field.
package com.tencent.imsdk.v2;

public class V2TIMGroupChangeInfo {
    int type;
    String key;
    String value;
    boolean boolValue;
    int intValue;

    public V2TIMGroupChangeInfo() {}

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    public boolean getBoolValue() { return boolValue; }
    public void setBoolValue(boolean boolValue) { this.boolValue = boolValue; }

    public int getIntValue() { return intValue; }
    public void setIntValue(int intValue) { this.intValue = intValue; }
}
