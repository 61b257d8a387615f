/*
 * Serializable holder pairing a name with a list of RecordedFileModels; both fields start null and
 * are read and written through plain getters and setters.
 */
package com.galvalio.mytvonline.models;

import java.io.Serializable;
import java.util.List;

public class AllRecordingModel implements Serializable {
    String name;
    List<RecordedFileModels> recordingModels;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<RecordedFileModels> getRecordingModels() {
        return recordingModels;
    }

    public void setRecordingModels(List<RecordedFileModels> recordingModels) {
        this.recordingModels = recordingModels;
    }
}
