package com.torrara.android;

import static org.junit.Assert.assertTrue;

import com.torrara.android.app.views.LoginActivity_;
import com.torrara.android.app.views.MainActivity_;
import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void withoutSessionTheLauncherSendsToLogin() throws Exception {
        MainActivity_ main = launch(MainActivity_.class);
        assertTrue(main.isFinishing());
        LoginActivity_ login = startNext(LoginActivity_.class);
        assertTrue(texts(login.getWindow().getDecorView()).contains(login.getString(R.string.app_name)));
    }
}
