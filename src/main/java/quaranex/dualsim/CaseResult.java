package quaranex.dualsim;

/**
 * 模型查询的结果：错误码与取到的值。
 * errCode 0 is success, -1 a failed query and -3 a model case id no dispatcher knows.
 */
public class CaseResult {

    public final int errCode;
    public final Object value;

    public CaseResult(int errCode, Object value) {
        this.errCode = errCode;
        this.value = value;
    }
}
