package cn.m4399.operate;

/** The user handed to the game's init listener; this game reads nothing from it. */
public class User {
}
