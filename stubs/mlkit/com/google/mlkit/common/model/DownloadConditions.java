/*
 * Stand-in for ML Kit's DownloadConditions (com.google.mlkit:common, not served): the conditions a
 * translation model download waits for. The stand-in translator downloads no model, and the
 * callers set no condition.
 */
package com.google.mlkit.common.model;

public class DownloadConditions {

    private DownloadConditions() {
    }

    public static class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
