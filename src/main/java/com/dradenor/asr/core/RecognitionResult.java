/*
 * Carries one recognition outcome in four independent string slots plus an integer type. A slot
 * counts as set when it is non-null, and getCurrentResult chooses which slot to report.
 */
package com.dradenor.asr.core;

public class RecognitionResult {
    private String errorResult;

    private String finalResult;
    private String originalResult;
    private String tempResult;

    private int type;

    /**
     * Checks the slots in a fixed priority: error, then temp, then final, then original as the
     * fallback. For example, when both temp and final are set, the temp text is returned.
     */
    public String getCurrentResult() {
        if (isError()) {
            return errorResult;
        } else if (isTemp()) {
            return tempResult;
        } else if (isFinal()) {
            return finalResult;
        }
        return originalResult;
    }

    public String getOriginalResult() {
        return originalResult;
    }

    public int getType() {
        return type;
    }

    public boolean isError() {
        return errorResult != null;
    }

    public boolean isFinal() {
        return finalResult != null;
    }

    public boolean isTemp() {
        return tempResult != null;
    }

    public void setErrorResult(String errorResult) {
        this.errorResult = errorResult;
    }

    public void setFinalResult(String finalResult) {
        this.finalResult = finalResult;
    }

    public void setOriginalResult(String originalResult) {
        this.originalResult = originalResult;
    }

    /**
     * Passing null clears the temp state, so isTemp becomes false again.
     */
    public void setTempResult(String tempResult) {
        this.tempResult = tempResult;
    }

    public void setType(int type) {
        this.type = type;
    }
}
