package com.xiaomi.a.b;

final class d implements Runnable {
    final b b_3;
    final com.xiaomi.a.a.c a;

    /**
     * Both fields are final, so the value passed on is fixed when the object is created.
     */
    d(b owner, com.xiaomi.a.a.c value) {
        b_3 = owner;
        a = value;
    }

    // Hands the stored value to the owning instance when run.
    @Override
    public final void run() {
        b.access$5700(b_3, a);
    }
}
