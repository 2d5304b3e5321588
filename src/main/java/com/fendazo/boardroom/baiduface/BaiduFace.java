/*
 * Declares BaiduFace as an empty public class with no members.
 */
package com.fendazo.boardroom.baiduface;

public class BaiduFace {}
