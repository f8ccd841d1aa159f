package com.belvirio.swing.layout;

import android.content.Context;

public class SwingLayoutUtils {
    /**
     * 앱 패키지에서 이름과 타입으로 리소스 아이디를 찾는다.
     */
    public static int getLayoutId(Context context, String defType, String name) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
