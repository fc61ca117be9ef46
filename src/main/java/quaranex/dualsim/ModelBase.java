package quaranex.dualsim;

/**
 * 模型的基类：分发器与各个模型 case 都由此派生。
 */
public abstract class ModelBase {
}
