package com.quanenix.ruguo.constants;

/**
 * Build settings.
 */
public class AppConfig {
    /** false: development build (analytics off, debug log on, ForgetActivity shows the code) */
    public static final boolean PRODUCTION_MODEL = false;
}
