package com.elvevik.gou.umeng.common.net;

/**
 * Stand-in for the download service's constants holder. InstanceHolder makes its one instance;
 * nothing reads a member of it.
 */
class Constants {
}
