package com.xiaomi.a.b;

final class c implements Runnable {
    final b owner;
    final com.xiaomi.a.a.b value;

    /**
     * Both fields are final, so the value passed on is fixed when the object is created.
     */
    c(b owner, com.xiaomi.a.a.b value) {
        this.owner = owner;
        this.value = value;
    }

    // Hands the stored value to the owning instance when run.
    @Override
    public final void run() {
        b.access$5600(owner, value);
    }
}
