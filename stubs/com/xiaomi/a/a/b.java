// Stand-in for the obfuscated Xiaomi SDK value type com.xiaomi.a.a.b that com.xiaomi.a.b.c hands on.
package com.xiaomi.a.a;

public class b {
}
