// Stand-in for the obfuscated Xiaomi SDK class com.xiaomi.a.b.b: keeps the values its runnables c and d hand it.
package com.xiaomi.a.b;

public class b {
    private com.xiaomi.a.a.b mB;
    private com.xiaomi.a.a.c mC;

    static void access$5600(b owner, com.xiaomi.a.a.b value) {
        owner.mB = value;
    }

    static void access$5700(b owner, com.xiaomi.a.a.c value) {
        owner.mC = value;
    }
}
