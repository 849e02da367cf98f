package com.torvizo.wkcast;

import android.content.Context;

import f.d.a.l_2;
import f.d.a.m_2;
import f.d.a.u.i.n.f_2;
import f.d.a.u.i.o.g_2;
import f.d.a.u.i.o.h_2;
import f.d.a.u.i.o.k_2;

public class GlideConfigurationModule implements f.d.a.w.a {
    @Override // f.d.a.w.a
    public void b(Context context, l_2 glide) {
    }

    @Override // f.d.a.w.a
    public void a(Context context, m_2 builder) {
        builder.c(f.d.a.u.a.PREFER_ARGB_8888);
        // 100 MB
        builder.d(new g_2(context, 104857600));
        k_2 calculator = new k_2(context);
        int defaultCacheSize = calculator.c();
        int defaultPoolSize = calculator.a();
        // 20% above the calculated defaults
        builder.h(new h_2((int) (((double) defaultCacheSize) * 1.2d)));
        builder.b(new f_2((int) (((double) defaultPoolSize) * 1.2d)));
    }
}
