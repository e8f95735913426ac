#!/usr/bin/env python3
"""Placeholder art: one plain solid shape per missing picture (no drawn or fetched art).

Usage: python3 tools/placeholders.py [-n]   (from anywhere; -n only lists what it would write)
The words (WORDS) were set with Debian's python3 (/usr/bin/python3) after
`apt-get install python3-pil fonts-wqy-microhei`; only writing a picture with a word needs them.

Writes a small PNG into src/main/res/drawable/ for every drawable that the Java code
(R.drawable.x), a res XML or the manifest (@drawable/x) names and no src/main/res/drawable*/
file holds yet, and the pictures and stand-in videos of the seeded assistant under
src/main/assets/assistants/. Files already there are left alone, so it can run again after
new layouts are written.

Colour: hue from the name without its state suffix, so a control's states share a hue;
_pressed/_press/_selected/_checked/_on/_focus/_current are a darker shade than
_normal/_off/_unchecked. Frames laid over photos (border, cover, shade, remind ring) are rings
with a clear middle, "blank" ones are clear; small round things are circles, the rest are
rounded rectangles.

A *_selector is a state list over two such shapes, <name>_normal and <name>_pressed (pressed,
checked or selected). A picture on a control that has no text of its own carries the word of its
action (WORDS), dark or white, whichever reads better on its colour; so does the remind tab's
weekday picture, with its day.
"""
import hashlib
import colorsys
import os
import re
import struct
import sys
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MAIN = os.path.join(ROOT, "src", "main")
RES = os.path.join(MAIN, "res")
R_JAVA = os.path.join(MAIN, "java", "com", "zalrilin", "alarmclock", "R.java")

ACTIVE = ("pressed", "press", "selected", "checked", "on", "focus", "current")
INACTIVE = ("normal", "off", "unchecked", "uncheck", "left", "right")

# colours chosen for the text that code or layouts put on them
COLOURS = {
    "main_tab_bg_normal": (0x33, 0x33, 0x33),    # grey tab label
    "main_tab_bg_press": (0x27, 0xb1, 0x44),     # white tab label
    "top_tab_bg": (0x27, 0xb1, 0x44),            # white tab label
    "memo_text_bg_press": (0x1b, 0x7a, 0x30),    # white chip text
    "bg_memo_selector": (0x6f, 0x8f, 0x78),      # white chip text
    "message_bg_left": (0xe6, 0xe6, 0xe6),       # dark message text
    "message_bg_right": (0xc6, 0xef, 0xc6),
    "friend_boy_bg": (0x3b, 0x7d, 0xd8),
    "sex_default_boy": (0x3b, 0x7d, 0xd8),
    "friend_girl_bg": (0xd8, 0x4b, 0x8c),
    "sex_default_girl": (0xd8, 0x4b, 0x8c),
    "icon_recharge": (0xf3, 0xe0, 0xa0),         # grey "充值" text
    "login_sina": (0xe0, 0x4a, 0x3a),
    "icon_error": (0xd9, 0x3b, 0x3b),
    "icon_ok": (0x27, 0xb1, 0x44),
    "icon_success": (0x27, 0xb1, 0x44),
}
SIZES = {
    "btn_slip_on": (80, 40),
    "btn_slip_off": (80, 40),
    "btn_slip_icon": (40, 40),
    "btn_take_selector": (72, 72),
    "btn_take_stop_selector": (72, 72),
    "btn_video_play_selector": (72, 72),
    "btn_video_pause_selector": (72, 72),
    "btn_take_next_selector": (64, 40),
    "btn_take_done_selector": (64, 40),
    "btn_take_video_selector": (64, 40),
}
# the words of image-only controls, as the app's strings and code name their actions
WORDS = {
    "icon_back_normal": "返回", "icon_back_press": "返回",
    "icon_activity_normal": "活动", "icon_video_take": "拍摄", "icon_take": "拍摄",
    "icon_list": "更多", "icon_more": "更多",
    "display_grid": "列表", "display_list": "网格",    # the view that a tap switches to
    "icon_message": "消息", "icon_friend_add": "添加", "icon_setting": "设置",
    "main_tab_remind_normal": "提醒", "main_tab_remind_press": "提醒",
    "btn_take_selector": "录制", "btn_take_stop_selector": "停止", "btn_take_video_selector": "视频库",
    "btn_take_next_selector": "下一步", "btn_take_done_selector": "完成",
    "btn_video_play_selector": "播放", "btn_video_pause_selector": "暂停",
    "icon_attentional_together": "关注", "icon_attentional_sigle": "已关注",
    "space_un_follow": "关注", "space_single_followed": "已关注", "space_together_followed": "互相\n关注",
    "icon_message_white": "私信", "icon_to_message": "私信", "icon_cloud_white": "提醒",
    "icon_friend_add_white": "邀请", "icon_black_list": "移除", "icon_comment": "回复",
    "icon_delete": "删除", "delete_white": "删除", "icon_down": "下载", "play": "播放",
    "btn_circle_ok_selector": "接收", "activity_take": "参加", "ss_lock": "解锁", "ss_unlock": "已解锁",
}
# the remind tab's weekday picture (week1 is Monday), as its week row names the days
WORDS.update(("week%d" % (i + 1), "周" + d) for i, d in enumerate("一二三四五六日"))
FONT = "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc"
RING = ("border", "conver", "cover_small", "shade", "remind_circle")
CIRCLE = ("circle", "dot_", "photo", "avatar", "icon", "love", "week", "ss_", "sex_",
          "cloud_", "check", "slip_icon", "notification", "ic_launcher")


def split_state(name):
    parts = name.split("_")
    if len(parts) > 1 and parts[-1] in ACTIVE + INACTIVE:
        return "_".join(parts[:-1]), parts[-1]
    return name, None


def colour(name):
    if name in COLOURS:
        return COLOURS[name] + (255,)
    base, state = split_state(name)
    if base in COLOURS:
        return tuple(int(c * (0.6 if state in ACTIVE else 1)) for c in COLOURS[base]) + (255,)
    h = int(hashlib.md5(base.encode()).hexdigest()[:4], 16) / 65536.0
    v = 0.45 if state in ACTIVE else 0.75
    r, g, b = colorsys.hsv_to_rgb(h, 0.6, v)
    return (int(r * 255), int(g * 255), int(b * 255), 255)


def shape(name):
    if name == "blank" or name.endswith("_blank"):
        return "clear"
    if any(k in name for k in RING):
        return "ring"
    if any(k in name for k in CIRCLE) and "rectangle" not in name:
        return "circle"
    return "rect"


def pixels(w, h, kind, rgba):
    clear = (0, 0, 0, 0)
    rows = []
    cx, cy, r = (w - 1) / 2.0, (h - 1) / 2.0, min(w, h) / 2.0
    rad = min(w, h) / 6.0
    for y in range(h):
        row = []
        for x in range(w):
            if kind == "clear":
                inside = False
            elif kind == "circle":
                inside = (x - cx) ** 2 + (y - cy) ** 2 <= r * r
            elif kind == "ring":
                d = ((x - cx) ** 2 + (y - cy) ** 2) ** 0.5
                inside = r * 0.78 <= d <= r
            else:
                dx = max(rad - x, 0, x - (w - 1 - rad))
                dy = max(rad - y, 0, y - (h - 1 - rad))
                inside = dx * dx + dy * dy <= rad * rad
            row.append(rgba if inside else clear)
        rows.append(row)
    return rows


def lettered(rows, text, kind):
    """Sets text in the middle of the shape, in the larger font that stays inside it."""
    from PIL import Image, ImageDraw, ImageFont
    h, w = len(rows), len(rows[0])
    img = Image.new("RGBA", (w, h))
    img.putdata([px for row in rows for px in row])
    fill = rows[h // 2][w // 2]

    def lum(c):  # relative luminance + 0.05, so that contrast is lum(a) / lum(b)
        c = [v / 255.0 for v in c[:3]]
        c = [v / 12.92 if v <= 0.03928 else ((v + 0.055) / 1.055) ** 2.4 for v in c]
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2] + 0.05

    dark = (0x22, 0x22, 0x22, 255)
    ink = (255, 255, 255, 255) if 1.05 / lum(fill) >= lum(fill) / lum(dark) else dark
    draw = ImageDraw.Draw(img)
    for size in range(min(w, h) * 2 // 5, 6, -1):
        font = ImageFont.truetype(FONT, size)
        x0, y0, x1, y1 = draw.multiline_textbbox((w / 2, h / 2), text, font=font, anchor="mm", spacing=1)
        r = min(w, h) / 2.0 - 2
        if kind == "circle":
            fits = all((x - w / 2.0) ** 2 + (y - h / 2.0) ** 2 <= r * r for x in (x0, x1) for y in (y0, y1))
        else:
            fits = x0 >= 3 and y0 >= 2 and x1 <= w - 3 and y1 <= h - 2
        if fits:
            break
    draw.multiline_text((w / 2, h / 2), text, font=font, fill=ink, anchor="mm", spacing=1, align="center")
    data = list(img.getdata())
    return [data[y * w:(y + 1) * w] for y in range(h)]


def selector(path, name):
    items = "".join('    <item android:state_%s="true" android:drawable="@drawable/%s_pressed" />\n' % (s, name)
                    for s in ("pressed", "checked", "selected"))
    with open(path, "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- placeholder: darker while pressed, checked or selected -->\n'
                '<selector xmlns:android="http://schemas.android.com/apk/res/android">\n%s'
                '    <item android:drawable="@drawable/%s_normal" />\n</selector>\n' % (items, name))


def png(path, rows):
    h, w = len(rows), len(rows[0])
    raw = b"".join(b"\x00" + bytes(c for px in row for c in px) for row in rows)

    def chunk(tag, data):
        body = tag + data
        return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xffffffff)

    data = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def read(path):
    with open(path, encoding="utf-8", errors="replace") as f:
        return f.read()


def referenced():
    names = set()
    for d, _, files in os.walk(os.path.join(MAIN, "java")):
        for f in files:
            if f.endswith(".java") and f != "R.java":
                names.update(re.findall(r"(?<!android\.)\bR\.drawable\.(\w+)", read(os.path.join(d, f))))
    xmls = [os.path.join(MAIN, "AndroidManifest.xml")]
    for d, _, files in os.walk(RES):
        xmls += [os.path.join(d, f) for f in files if f.endswith(".xml")]
    for p in xmls:
        if os.path.exists(p):
            names.update(re.findall(r"@drawable/(\w+)", read(p)))
    return names


def existing():
    have = set()
    if os.path.isdir(RES):
        for d in os.listdir(RES):
            if d == "drawable" or d.startswith("drawable-"):
                have.update(f.split(".")[0] for f in os.listdir(os.path.join(RES, d)))
    return have


def main():
    dry = "-n" in sys.argv[1:]
    known = set()
    if os.path.exists(R_JAVA):
        m = re.search(r"class drawable \{(.*?)\}", read(R_JAVA), re.S)
        known = set(re.findall(r"int (\w+) =", m.group(1))) if m else set()
    todo = []
    have = existing()
    for name in sorted(referenced() - have):
        if known and name not in known:
            print("note: %s is not in R.java" % name)
        if name.endswith("_selector"):
            path = os.path.join(RES, "drawable", name + ".xml")
            print(("would write " if dry else "wrote ") + os.path.relpath(path, ROOT))
            if not dry:
                selector(path, name)
            names = [name + "_normal", name + "_pressed"]
        else:
            names = [name]
        for n in names:
            if n not in have:
                w, h = SIZES.get(n, SIZES.get(split_state(n)[0], (48, 48)))
                todo.append((os.path.join(RES, "drawable", n + ".png"), n, w, h, shape(n)))

    # the seeded assistant that the first run copies to <external storage>/zalrilin/sns/
    assistant = os.path.join(MAIN, "assets", "assistants", "assistant_404322")
    for rel in ("photo", "thumbnail", "video/meal", "video/drinking", "video/sleep"):
        p = os.path.join(assistant, rel + ".png")
        if not os.path.exists(p):
            todo.append((p, "assistant_" + rel.split("/")[-1], 96, 96, "circle" if rel == "photo" else "rect"))
    for video in ("meal", "drinking", "sleep"):
        p = os.path.join(assistant, "video", video + ".mp4")
        if not os.path.exists(p):
            print(("would write " if dry else "wrote ") + os.path.relpath(p, ROOT))
            if not dry:
                os.makedirs(os.path.dirname(p), exist_ok=True)
                # a stand-in video: an MP4 file type box and an empty media data box
                with open(p, "wb") as f:
                    f.write(struct.pack(">I", 24) + b"ftypisom" + struct.pack(">I", 512) + b"isommp41"
                            + struct.pack(">I", 8) + b"mdat")

    for path, name, w, h, kind in todo:
        print(("would write " if dry else "wrote ") + os.path.relpath(path, ROOT))
        if not dry:
            rows = pixels(w, h, kind, colour(name))
            text = WORDS.get(name, WORDS.get(split_state(name)[0]))
            png(path, lettered(rows, text, kind) if text else rows)


if __name__ == "__main__":
    main()
