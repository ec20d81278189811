/*
 * Plain holder with public, mutable fields and no logic. One class serves all three kinds of
 * entry, so a reader must know which kind it holds to know which fields carry values.
 */
package com.soltarix.android.igrandpianofull.core;

/**
 * One entry of a list the engine reports as JSON: an instrument (param, pianoName, inAppCode,
 * iconRes, imageRes), a demo song (id, name, value, alternateValue) or a control (paramId,
 * minValue, maxValue).
 */
public class EngineMessage {
    public int id;
    public int param;
    public int paramId;
    public String name;
    public String pianoName;
    public String inAppCode;
    public int iconRes;
    public int imageRes;
    public String value;
    public String alternateValue;
    public float minValue;
    public float maxValue;
}
