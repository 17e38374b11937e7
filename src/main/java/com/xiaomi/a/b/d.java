package com.xiaomi.a.b;

final class d implements Runnable {
    final b owner;
    final com.xiaomi.a.a.c value;

    /**
     * Both fields are final, so the value passed on is fixed when the object is created.
     */
    d(b owner, com.xiaomi.a.a.c value) {
        this.owner = owner;
        this.value = value;
    }

    // Hands the stored value to the owning instance when run.
    @Override
    public final void run() {
        b.access$5700(owner, value);
    }
}
