// Stand-in for XPopup (see XPopup): where a popup sits beside the view it is attached to.
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Left, Right, Top, Bottom
}
