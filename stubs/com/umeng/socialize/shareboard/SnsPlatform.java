// Stand-in for the Umeng share SDK: the share board's entry handed to ShareBoardlistener.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
