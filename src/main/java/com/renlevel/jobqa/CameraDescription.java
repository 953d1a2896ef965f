/*
 * Holds a camera's numeric id, display name and whether it faces front, with read-only access;
 * toString returns the name, so adapters that display objects through toString show that name.
 */
package com.renlevel.jobqa;

public class CameraDescription {
    private int cameraId;
    private String cameraName;
    private boolean faceFront;

    public CameraDescription(int cameraId, String cameraName, boolean faceFront) {
        this.cameraId = cameraId;
        this.cameraName = cameraName;
        this.faceFront = faceFront;
    }

    public int getCameraId() {
        return cameraId;
    }

    public String getCameraName() {
        return cameraName;
    }

    public boolean isFaceFront() {
        return faceFront;
    }

    @Override
    public String toString() {
        return cameraName;
    }
}
