/*
 * Records a failure: a failed flag, a code, a description, and the section, field and detail it
 * concerns. It starts with failed false and an empty section and field, while errorCode, errorDesc
 * and errorDetail stay null until set; there are no getters.
 */
package app.model.transfer;

public class ErrorInfo {

    public boolean failed;
    public String errorCode;
    public String errorDesc;
    public String errorSection;
    public String errorField;
    public String errorDetail;

    public ErrorInfo() {
        failed = false;
        errorSection = "";
        errorField = "";
    }

    public void setErrorDetail(String errorDetail) { this.errorDetail = errorDetail; }
    public void setErrorSection(String errorSection) { this.errorSection = errorSection; }
    public void setErrorField(String errorField) { this.errorField = errorField; }
    public void setErrorDesc(String errorDesc) { this.errorDesc = errorDesc; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public void setFailed(boolean failed) { this.failed = failed; }
}
