package androidx.coordinatorlayout;

public final class R {
  private R() {}

  public static final class attr {
    public static int coordinatorLayoutStyle = 2130968880;

    public static int keylines = 2130969190;

    public static int layout_anchor = 2130969202;

    public static int layout_anchorGravity = 2130969203;

    public static int layout_behavior = 2130969204;

    public static int layout_dodgeInsetEdges = 2130969253;

    public static int layout_insetEdge = 2130969263;

    public static int layout_keyline = 2130969264;

    public static int statusBarBackground = 2130969634;

    private attr() {}
  }

  public static final class id {
    public static int bottom = 2131296376;

    public static int end = 2131296476;

    public static int left = 2131296559;

    public static int none = 2131296642;

    public static int right = 2131296685;

    public static int start = 2131296756;

    public static int top = 2131296812;

    private id() {}
  }

  public static final class style {
    public static int Widget_Support_CoordinatorLayout = 2131821660;

    private style() {}
  }

  public static final class styleable {
    public static int[] CoordinatorLayout;

    public static int CoordinatorLayout_Layout_android_layout_gravity = 0;

    public static int[] CoordinatorLayout_Layout;

    public static int CoordinatorLayout_Layout_layout_anchor = 0x1;

    public static int CoordinatorLayout_Layout_layout_anchorGravity = 0x2;

    public static int CoordinatorLayout_Layout_layout_behavior = 0x3;

    public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 0x4;

    public static int CoordinatorLayout_Layout_layout_insetEdge = 0x5;

    public static int CoordinatorLayout_Layout_layout_keyline = 0x6;

    public static int CoordinatorLayout_keylines = 0;

    public static int CoordinatorLayout_statusBarBackground = 0x1;

    static {
      CoordinatorLayout = new int[] {2130969190,2130969634};
      CoordinatorLayout_Layout = new int[] {16842931,2130969202,2130969203,2130969204,2130969253,2130969263,2130969264};
    }

    private styleable() {}
  }
}
