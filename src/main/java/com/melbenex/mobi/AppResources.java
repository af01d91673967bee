package com.melbenex.mobi;

/**
 * Names of the app's resources as the code reaches them: each member is the R id of the same
 * name.
 */
public final class AppResources {

    public static final class ResString {
    }

    public static final class ResId {
    }

    public static final class ResLayout {
    }

    public static final class ResXml {
    }

    public static final class ResColor {
    }

    public static final class ResDrawable {
    }

    public static final class ResDimen {
    }

    /**
     * Flags read with getBoolean.
     */
    public static final class ResInteger {
    }

    public static final class Dimens {
    }

    /**
     * Key codes.
     */
    public static final class Integers {
    }

    public static final class Styleable {
    }

    public static final class Styles {
    }

    public static final class Attrs {
    }
}
