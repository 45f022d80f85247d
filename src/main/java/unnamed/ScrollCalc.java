package unnamed;

/**
 * ScrollCalc - Scroll-Logik
 * 
 * - Wrap-around beim Überschreiten der Grenzen
 * - Clamping auf gültigen Bereich
 */
public final class ScrollCalc {
    
    /**
     * Berechnet die Scroll-Position
     * 
     * @param wrapAround ob wrap-around aktiv ist
     * @param currentPos aktuelle Position
     * @param delta Änderung
     * @param visibleItems Anzahl sichtbarer Items
     * @param totalItems Gesamtanzahl Items
     * @return neue Position
     */
    public static int scrollOffset(boolean wrapAround, int currentPos, 
                             int delta, int visibleItems, int totalItems) {
        int newPos;
        
        if (delta > 0) {
            // Scroll down: 到底则重置
            if (currentPos == totalItems - visibleItems && wrapAround) {
                // Wraps to the top only when already at the last full page.
                return 0;
            }
        } else if (delta < 0) {
            // Scroll up: 到顶则重置
            if (currentPos == 0 && wrapAround) {
                // Wraps to the last page only when already at the top; with fewer items than
                // slots that page starts at 0.
                return Math.max(0, totalItems - visibleItems);
            }
        } else {
            return currentPos;
        }
        
        // 计算新位置
        newPos = currentPos + delta;
        
        // Clamp to max
        if (newPos + visibleItems >= totalItems) {
            newPos = totalItems - visibleItems;
        }
        
        // Clamp to min
        if (newPos < 0) {
            newPos = 0;
        }
        
        return newPos;
    }
}
