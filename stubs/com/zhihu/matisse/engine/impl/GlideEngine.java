// Stand-in for Matisse's GlideEngine: the system picker used here draws its own thumbnails, so this only names the engine the chain passes.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
