package br.com.dina.oauth.instagram;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020129;
    }
    public static final class layout {
        public static final int main=0x7f030041;
    }
    public static final class string {
        public static final int app_name=0x7f060034;
    }
}
