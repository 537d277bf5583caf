/*
 * Carries one leave: the student's id and name, a code and type name, symptoms, diagnosis and a
 * remark. Each field is set one by one before the record is used.
 */
package cn.soldalix.groups.extend.school.api.model.leave;

/**
 * A student's leave, published as JSON in a leave message.
 */
public class LeaveRecord {

    /**
     * userId is a Long, while every other field of the record is a String.
     */
    private Long userId;

    private String userName;

    private String code;

    private String typeName;

    private String symptomIds;

    private String otherSymptom;

    private String diagnosisCauseId;

    private String diagnosisResult;

    private String remark;

    public final void setUserId(Long userId) {
        this.userId = userId;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    /**
     * typeName is the only field with a getter, so it is the one value a caller can read back from
     * a record.
     */
    public final String getTypeName() {
        return typeName;
    }

    public final void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public final void setSymptomIds(String symptomIds) {
        this.symptomIds = symptomIds;
    }

    public final void setOtherSymptom(String otherSymptom) {
        this.otherSymptom = otherSymptom;
    }

    public final void setDiagnosisCauseId(String diagnosisCauseId) {
        this.diagnosisCauseId = diagnosisCauseId;
    }

    public final void setDiagnosisResult(String diagnosisResult) {
        this.diagnosisResult = diagnosisResult;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }
}
