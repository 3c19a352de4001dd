/*
 * Generic envelope that pairs a type string with an untyped payload, so readers must cast
 * mainObject according to type.
 */
package com.evvodor.chess.common.model;

public class MotherModel {
    private Object mainObject;
    private String type;

    public Object getMainObject() {
        return mainObject;
    }

    public String getType() {
        return type;
    }

    public void setMainObject(Object mainObject) {
        this.mainObject = mainObject;
    }

    public void setType(String type) {
        this.type = type;
    }
}
