package ads;

/** The values of the "ads" string resource. */
public final class AdProviders {
    /**
     * A value changed here must also change where the "ads" resource value is set.
     */
    public static final String AD_MOB = "admob";
    public static final String YA_AD = "yandex";
}
