/*
 * Stores a case's id and, for cases that read parameters, its bundle keys and their type codes;
 * cases without parameters pass null for both.
 */
package quaranex.dualsim;

/**
 * 模型：模型ID、复用参数 keys 与其类型（ParamBundleFiller 的类型码），按位置一一对应。
 */
public abstract class ModelCase extends ModelBase {

    protected final int modelId;
    protected final String[] keys;
    protected final int[] types;

    public ModelCase(int id, String[] keys, int[] types) {
        this.modelId = id;
        this.keys = keys;
        this.types = types;
    }
}
