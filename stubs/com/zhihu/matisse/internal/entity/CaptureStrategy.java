// Stand-in for Matisse's CaptureStrategy: takes the picker's capture settings and keeps none.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority, String directory) {
    }
}
