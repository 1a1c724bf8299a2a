package com.quabetia.publisher;

public final class R {
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034131;
        public static final int abc_config_actionMenuItemAllCaps = 2131034132;
        public static final int isTablet = 2131034137;
    }

    public static final class raw {
        public static final int amaro = 2131820545;
        public static final int antique = 2131820568;
        public static final int beauty = 2131820570;
        public static final int blackcat = 2131820573;
        public static final int brannan = 2131820575;
        public static final int brightness = 2131820576;
        public static final int brooklyn = 2131820578;
        public static final int calm = 2131820579;
        public static final int constrast = 2131820627;
        public static final int cool = 2131820629;
        public static final int crayon = 2131820634;
        public static final int earlybird = 2131820636;
        public static final int emerald = 2131820639;
        public static final int evergreen = 2131820640;
        public static final int exposure = 2131820641;
        public static final int fragment = 2131820644;
        public static final int freud = 2131820645;
        public static final int healthy = 2131820652;
        public static final int hefe = 2131820653;
        public static final int hudson = 2131820654;
        public static final int hue = 2131820655;
        public static final int inkwell = 2131820657;
        public static final int kevin_new = 2131820659;
        public static final int latte = 2131820661;
        public static final int lomo = 2131820662;
        public static final int lookup = 2131820663;
        public static final int n1977 = 2131820665;
        public static final int nashville = 2131820666;
        public static final int nostalgia = 2131820669;
        public static final int pixar = 2131820672;
        public static final int rise = 2131820679;
        public static final int romance = 2131820680;
        public static final int sakura = 2131820681;
        public static final int saturation = 2131820682;
        public static final int sharpen = 2131820685;
        public static final int sierra = 2131820687;
        public static final int sketch = 2131820690;
        public static final int skinwhiten = 2131820691;
        public static final int streamaxiapublic = 2131820693;
        public static final int suger_tablets = 2131820694;
        public static final int sunrise = 2131820695;
        public static final int sunset = 2131820696;
        public static final int sutro = 2131820698;
        public static final int sweets = 2131820699;
        public static final int tender = 2131820702;
        public static final int toaster2_filter_shader = 2131820703;
        public static final int valencia = 2131820706;
        public static final int vertex = 2131820707;
        public static final int vertex_sharpen = 2131820708;
        public static final int walden = 2131820711;
        public static final int warm = 2131820712;
        public static final int whitecat = 2131820713;
        public static final int xproii_filter_shader = 2131820714;
    }
}
