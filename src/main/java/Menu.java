/**
 * Menu item that lays out a title and a subtitle, plus up to two buttons, each a coloured icon
 * with a text label, sized from the owner's fonts and dimensions. setLevel forwards level 4 with
 * priority and level 5 with code to handleCommand, and ignores every other level.
 */
public final class Menu extends Item
{
    public Widget3 content;
    
    /**
     * For levels 4 and 5, content must be an ActionBinding, or the cast throws ClassCastException.
     */
    public final void setLevel(final int n) {
        switch (n) {
            case 4: {
                GameState.handleCommand(this.priority, (ActionBinding)this.content);
                return;
            }
            case 5: {
                GameState.handleCommand(this.code, (ActionBinding)this.content);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    public Menu(final Style context, final Widget3 content, final String s, final String s2, final String s3, final int priority, final String s4, final int code) {
        super(context, s, s2, s3, priority, s4, code);
        this.content = content;
        final TextBlock head = new TextBlock(this.owner.font, this.title, false);
        this.head = head;
        GameScreen2.attach(head, this);
        final TextBlock anchor = new TextBlock(this.owner.font, this.subtitle, true);
        this.anchor = anchor;
        GameScreen2.attach(anchor, this);
        // A value of 8 for priority or code skips that button. Its icon, tail, altIcon or spare then
        // stays unset, so every later use repeats the same check.
        if (this.priority != 8) {
            final ColoredSprite icon = new ColoredSprite(this.owner.textColor);
            this.icon = icon;
            GameScreen2.attach(icon, this);
            final TextBlock tail = new TextBlock(this.owner.bigFont, this.label, false);
            this.tail = tail;
            GameScreen2.attach(tail, this);
            // Both button icons start hidden.
            this.icon.visible = false;
        }
        if (this.code != 8) {
            final ColoredSprite sprite = new ColoredSprite(this.owner.textColor);
            this.altIcon = sprite;
            GameScreen2.attach(sprite, this);
            final TextBlock hint = new TextBlock(this.owner.bigFont, this.hint, false);
            this.spare = hint;
            GameScreen2.attach(hint, this);
            this.altIcon.visible = false;
        }
        final short measureHeight = (short)GameState.measureHeight(this.owner.font);
        final int bigFontHeight = GameState.measureHeight(this.owner.bigFont);
        final short n = (short)this.owner.width;
        final short n2 = (short)this.owner.height;
        // Each button gets half the width minus one: width 100 gives 49, with the second icon
        // starting at 51.
        final short n3 = (short)(n / 2 - 1);
        this.head.setBounds(0, measureHeight, n, measureHeight);
        // The title sits one font height down and the subtitle three.
        this.anchor.setBounds(0, 3 * measureHeight, n, measureHeight);
        if (this.priority != 8) {
            this.icon.setBounds(0, n2 - bigFontHeight, n3, bigFontHeight);
            // The centring term is zero because both heights are equal, so the label shares its
            // icon's top edge and starts 5 pixels in.
            this.tail.setBounds(5, n2 - bigFontHeight + (bigFontHeight - bigFontHeight) / 2, n3, bigFontHeight);
            this.tail.lineHeight = 1;
            GameScreen2.breakLines(this.tail);
        }
        if (this.code != 8) {
            this.altIcon.setBounds(n3 + 2, n2 - bigFontHeight, n3, bigFontHeight);
            // This label starts at n3 - 5, which is left of its icon at n3 + 2.
            this.spare.setBounds(n3 - 5, n2 - bigFontHeight + (bigFontHeight - bigFontHeight) / 2, n3, bigFontHeight);
            this.spare.lineHeight = 0;
            GameScreen2.breakLines(this.spare);
        }
    }
}
