var ext = ext || {};

ext.util = ext.util || {};

/**
 * Calls listener(event) when the mouse is released after dragging target (an element id or a node)
 * and, when given, moveListener(event) on each mouse move while dragging.
 */
ext.util.addMouseListener = function(target, listener, moveListener) {
    var element = typeof target === 'string' ? document.getElementById(target) : target;
    if (!element) {
        document.addEventListener('DOMContentLoaded', function() {
            ext.util.addMouseListener(target, listener, moveListener);
        });
        return;
    }
    var pressed = false;
    var moved = false;
    element.addEventListener('mousedown', function(event) {
        pressed = event.button === 0;
        moved = false;
    });
    document.addEventListener('mousemove', function(event) {
        if (pressed) {
            moved = true;
            if (moveListener) {
                moveListener(event);
            }
        }
    });
    document.addEventListener('mouseup', function(event) {
        if (pressed) {
            pressed = false;
            if (moved) {
                listener(event);
            }
        }
    });
};
