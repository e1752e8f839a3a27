package cn.m4399.operate;

/** The signed-in user as the game sees it; an empty User means nobody is signed in. */
public class User {
    public String uid = "";
    public String name = "";
}
