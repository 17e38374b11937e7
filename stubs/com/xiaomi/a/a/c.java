// Stand-in for the obfuscated Xiaomi SDK value type com.xiaomi.a.a.c that com.xiaomi.a.b.d hands on.
package com.xiaomi.a.a;

public class c {
}
