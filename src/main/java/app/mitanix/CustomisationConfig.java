/*
 * Holds thirteen public, nullable string fields and gives them value semantics. equals, hashCode
 * and toString each read every field, so two instances with the same strings compare equal and
 * hash alike. The fields stay writable, so changing one after the object is stored in a hash-based
 * collection changes its hash and can make it unfindable there.
 */
package app.mitanix;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class CustomisationConfig {
    public String backgroundColor;
    public String inputbarBackground;
    public String userMessageBackground;
    public String userMessageColor;
    public String agentMessageBackground;
    public String agentMessageColor;
    public String agentNameColor;
    public String agentTimeColor;
    public String systemMessageBackground;
    public String systemMessageColor;
    public String welcomeMessageColor;
    public String dateTextColor;
    public String hourTextColor;

    @Override
    public final boolean equals(Object obj) {
        // The same reference is equal without reading any field.
        if (this == obj) {
            return true;
        }
        // Also returns false for null, since instanceof is false for it; the class is final, so no
        // subclass can make the comparison one-sided.
        if (!(obj instanceof CustomisationConfig)) {
            return false;
        }
        CustomisationConfig customisationConfig = (CustomisationConfig) obj;
        // areEqual counts two nulls as equal and a null against a string as unequal; otherwise
        // String.equals decides, which is case sensitive, so "#FFFFFF" and "#ffffff" differ.
        return Intrinsics.areEqual(this.backgroundColor, customisationConfig.backgroundColor) && Intrinsics.areEqual(this.inputbarBackground, customisationConfig.inputbarBackground) && Intrinsics.areEqual(this.userMessageBackground, customisationConfig.userMessageBackground) && Intrinsics.areEqual(this.userMessageColor, customisationConfig.userMessageColor) && Intrinsics.areEqual(this.agentMessageBackground, customisationConfig.agentMessageBackground) && Intrinsics.areEqual(this.agentMessageColor, customisationConfig.agentMessageColor) && Intrinsics.areEqual(this.agentNameColor, customisationConfig.agentNameColor) && Intrinsics.areEqual(this.agentTimeColor, customisationConfig.agentTimeColor) && Intrinsics.areEqual(this.systemMessageBackground, customisationConfig.systemMessageBackground) && Intrinsics.areEqual(this.systemMessageColor, customisationConfig.systemMessageColor) && Intrinsics.areEqual(this.welcomeMessageColor, customisationConfig.welcomeMessageColor) && Intrinsics.areEqual(this.dateTextColor, customisationConfig.dateTextColor) && Intrinsics.areEqual(this.hourTextColor, customisationConfig.hourTextColor);
    }

    @Override
    public final int hashCode() {
        // A null field contributes 0. Fields are folded in the same order as in equals.
        int result = Objects.hashCode(this.backgroundColor) * 31;
        result = (result + Objects.hashCode(this.inputbarBackground)) * 31;
        result = (result + Objects.hashCode(this.userMessageBackground)) * 31;
        result = (result + Objects.hashCode(this.userMessageColor)) * 31;
        result = (result + Objects.hashCode(this.agentMessageBackground)) * 31;
        result = (result + Objects.hashCode(this.agentMessageColor)) * 31;
        result = (result + Objects.hashCode(this.agentNameColor)) * 31;
        result = (result + Objects.hashCode(this.agentTimeColor)) * 31;
        result = (result + Objects.hashCode(this.systemMessageBackground)) * 31;
        result = (result + Objects.hashCode(this.systemMessageColor)) * 31;
        result = (result + Objects.hashCode(this.welcomeMessageColor)) * 31;
        result = (result + Objects.hashCode(this.dateTextColor)) * 31;
        // The last field is added without scaling, which ends the usual fold by 31.
        return Objects.hashCode(this.hourTextColor) + result;
    }

    @Override
    public final String toString() {
        String str = this.backgroundColor;
        String str2 = this.inputbarBackground;
        String str3 = this.userMessageBackground;
        String str4 = this.userMessageColor;
        String str5 = this.agentMessageBackground;
        String str6 = this.agentMessageColor;
        String str7 = this.agentNameColor;
        String str8 = this.agentTimeColor;
        String str9 = this.systemMessageBackground;
        String str10 = this.systemMessageColor;
        String str11 = this.welcomeMessageColor;
        String str12 = this.dateTextColor;
        String str13 = this.hourTextColor;
        StringBuilder sbU = new StringBuilder("Customisation(bg=").append(str).append(", inputbarBg=").append(str2)
                .append(", userMessageBg=").append(str3).append(", userMessageColor=").append(str4)
                .append(", agentMessageBg=").append(str5).append(", agentMessageColor=").append(str6)
                .append(", agentNameColor=").append(str7).append(", agentTimeColor=").append(str8)
                .append(", systemMessageBg=").append(str9).append(", systemMessageColor=").append(str10)
                .append(", welcomeMessageColor=").append(str11).append(", dateTextColor=").append(str12)
                .append(", hourTextColor=");
        sbU.append(str13);
        sbU.append(")");
        return sbU.toString();
    }
}
