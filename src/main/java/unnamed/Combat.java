package unnamed;

/**
 * Combat and reward rules. Every attack is a, the one hit is b.
 *
 * Normal hit: b dodges when roll(100) is below b.dodgeRate - a.hitRate (the hit then deals 0);
 * otherwise attack - defense, at least 1, doubled on a critical (isCritical: roll(100) below
 * a.critRate). Skills: kind 0 adds the skill value to attack, kind 1 is magicAttack times the
 * value in percent less magicDefense, kind 2 deals the value as it is; kinds 0 and 1 at least 1.
 * Level n needs expForLevel(n) = 50 * n * (n + 1) exp; exp restarts at 0 on each level.
 */
public final class Combat {

    /** 0 .. n-1. */
    public static int roll(int n) {
        return RandomUtil.nextInt(n);
    }

    /** min .. max, both included. */
    public static int randomRange(int max, int min) {
        // Note the argument order: max comes first. randomRange(5, 2) yields 2 to 5.
        return min + roll(max - min + 1);
    }

    /** True with percent p. */
    public static boolean chance(int p) {
        return roll(100) < p;
    }

    /** The critical roll of a against b. */
    public static boolean isCritical(Actor a, Actor b) {
        return roll(100) < a.critRate;
    }

    public static int damage(boolean critical, Actor a, Actor b) {
        // When hitRate is at least dodgeRate the bound is 0 or below, and the hit never misses.
        // With dodge 30 and hit 10, the hit misses 20% of the time.
        if (roll(100) < b.dodgeRate - a.hitRate) {
            return 0;
        }
        int d = a.attack - b.defense;
        if (d < 1) {
            d = 1;
        }
        if (critical) {
            d *= 2;
        }
        return d;
    }

    public static int attackDamage(int value, Actor a, Actor b) {
        int d = a.attack + value - b.defense;
        if (d < 1) {
            d = 1;
        }
        return d;
    }

    public static int magicDamage(int value, Actor a, Actor b) {
        // Integer math: magicAttack 40, value 150 and magicDefense 20 give 40*150/100 - 20 = 40.
        int d = a.magicAttack * value / 100 - b.magicDefense;
        if (d < 1) {
            d = 1;
        }
        return d;
    }

    public static int fixedDamage(int value, Actor a, Actor b) {
        return value;
    }

    public static int goldReward(Hero hero, Actor src, int base) {
        return base;
    }

    public static int expReward(Hero hero, Actor src, int type) {
        return src.expReward;
    }

    /** Exp needed to leave the given level. */
    public static int expForLevel(byte level) {
        // Level 1 needs 100, level 2 needs 300 and level 3 needs 600.
        return 50 * level * (level + 1);
    }

    /** One level up (stat growth in GameMenuScreen.advanceLevel) once the exp reaches expToNextLevel. */
    public static void checkLevelUp(Hero hero) {
        // At most one level is gained per call, even when the exp covers several.
        if (hero.expEarned >= hero.expToNextLevel) {
            Scene.game.menuScreen.advanceLevel((byte) (hero.currentLevel + 1));
        }
    }
}
