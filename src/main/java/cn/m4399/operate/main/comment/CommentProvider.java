package cn.m4399.operate.main.comment;

/** The comment service; ProviderCenter only holds it. */
public class CommentProvider {
}
