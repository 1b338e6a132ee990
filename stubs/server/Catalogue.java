/*
 * Part of the backend stand-in (see BackendServer), written for this app: the fixed catalogue of
 * 192 actions, 12 reference plans and 428 reference plan details, generated the same way on every
 * start. Field names follow club.obberen.bean.FitnessAction, FitnessReferPlan and
 * FitnessReferPlanDetail; every icon and image names a file under src/main/assets.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Builds the fixed JSON catalogue the server returns. FIRST gives parts 0..4 18 actions each and
 * parts 5..10 17 each, so the ids run from 1 to 192. An action's id is FIRST[part]+index+1; for
 * example, part 1, index 0 gives 18+0+1 = 19. Index i reuses base i%6, with variant i/6 giving
 * plain, 进阶 or 强化, and a base's trailing digit picks the type and icon. A plan's training day d
 * maps to dayId 1+d*7/days, so three days give 1, 3 and 5. Row k=0 is the warm-up, and odd and
 * even k alternate between partA and partB.
 */
public class Catalogue {

    // AddActionActivity's eleven body part names, in its order, with a key, the muscle and the
    // body/<img>.jpg picture.
    static final String[] PART_NAMES = {"热身", "肩部", "胸肌", "二头", "三头", "前臂", "腰腹", "背部", "大腿", "臀部", "小腿"};
    static final String[] PART_KEYS = {"warmup", "shoulder", "chest", "biceps", "triceps", "forearm", "abs", "back", "thigh", "hip", "calf"};
    static final String[] MUSCLES = {"全身", "三角肌", "胸大肌", "肱二头肌", "肱三头肌", "前臂肌群", "腹直肌", "背阔肌", "股四头肌", "臀大肌", "小腿三头肌"};
    static final String[] PART_IMGS = {"core", "upper", "upper", "arms", "arms", "arms", "core", "upper", "legs", "legs", "legs"};

    // Six base actions per part; the digit names the equipment: 0 徒手, 1 哑铃, 2 杠铃, 3 器械.
    static final String[][] BASES = {
            {"开合跳0", "原地高抬腿0", "慢跑0", "跳绳0", "动态拉伸0", "关节环绕0"},
            {"哑铃推举1", "哑铃侧平举1", "哑铃前平举1", "俯身飞鸟1", "阿诺德推举1", "杠铃直立划船2"},
            {"俯卧撑0", "杠铃卧推2", "哑铃卧推1", "上斜卧推2", "哑铃飞鸟1", "双杠臂屈伸3"},
            {"哑铃弯举1", "杠铃弯举2", "锤式弯举1", "集中弯举1", "牧师凳弯举3", "反握引体向上3"},
            {"窄距俯卧撑0", "仰卧臂屈伸2", "绳索下压3", "颈后臂屈伸1", "凳上反屈伸0", "窄距卧推2"},
            {"腕弯举1", "反向腕弯举1", "农夫行走1", "握力器3", "反握弯举2", "单杠悬垂3"},
            {"卷腹0", "平板支撑0", "仰卧抬腿0", "俄罗斯转体0", "自行车卷腹0", "登山跑0"},
            {"引体向上3", "杠铃俯身划船2", "高位下拉3", "单臂哑铃划船1", "杠铃硬拉2", "背部伸展0"},
            {"徒手深蹲0", "弓步蹲0", "腿举3", "保加利亚分腿蹲1", "哑铃箭步走1", "相扑深蹲1"},
            {"臀桥0", "驴踢腿0", "侧卧抬腿0", "蚌式开合0", "单腿臀桥0", "杠铃臀推2"},
            {"站姿提踵0", "坐姿提踵3", "单腿提踵0", "跳箱0", "踮脚走0", "哑铃提踵1"}};
    static final String[] VARIANTS = {"", "（进阶）", "（强化）"};
    static final String[] TYPES = {"徒手", "哑铃", "杠铃", "器械"};
    static final String[] ICONS = {"bodyweight", "dumbbell", "barbell", "machine"};

    static final String[] PLAN_NAMES = {"新手入门", "居家徒手", "全身燃脂", "上肢塑形", "核心强化", "下肢力量",
            "胸背分化", "手臂雕刻", "臀腿塑形", "增肌基础", "力量进阶", "六日分化"};
    static final String[] TARGETS = {"适应训练节奏", "减脂", "燃脂", "塑形", "核心力量", "增强力量",
            "增肌", "塑形", "塑形", "增肌", "增强力量", "增肌"};
    static final String[] LEVELS = {"初级", "中级", "高级"};
    static final String[] LEVEL_IMGS = {"beginner", "intermediate", "advanced"};
    static final int[] PLAN_DAYS = {3, 3, 4, 4, 5, 5, 6, 6, 3, 4, 5, 6};

    static final int ACTION_COUNT = 192;
    // first[p] is the index of the first action of part p; parts 0..4 hold 18 actions, the rest 17.
    static final int[] FIRST = new int[12];

    static {
        for (int p = 0; p < 11; p++) {
            FIRST[p + 1] = FIRST[p] + (p < 5 ? 18 : 17);
        }
    }

    static long actionId(int part, int index) {
        return FIRST[part] + index + 1;
    }

    static JsonArray actions() {
        JsonArray list = new JsonArray();
        for (int p = 0; p < 11; p++) {
            for (int i = 0; i < FIRST[p + 1] - FIRST[p]; i++) {
                String base = BASES[p][i % 6];
                int type = base.charAt(base.length() - 1) - '0';
                String name = base.substring(0, base.length() - 1) + VARIANTS[i / 6];
                JsonObject a = new JsonObject();
                a.addProperty("id", actionId(p, i));
                a.addProperty("actionUseTime", p == 0 ? 60 : 3);
                a.addProperty("icon", ICONS[type]);
                a.addProperty("unitType", p == 0 ? 1 : 0);
                a.addProperty("isNeedChangeSide", name.contains("单") || name.contains("侧") ? 1 : 0);
                a.addProperty("name", name);
                a.addProperty("notice", "动作全程保持呼吸均匀，感到疼痛时立即停止。");
                a.addProperty("prepare", "做好热身，" + (type == 0 ? "找一块平整的空地" : "准备好" + TYPES[type] + "并选择合适的重量") + "。");
                a.addProperty("process", "1. 摆好起始姿势，收紧核心；\n2. 用" + MUSCLES[p] + "发力完成" + name + "；\n3. 控制速度还原，重复。");
                a.addProperty("actionType", TYPES[type]);
                a.addProperty("targetMuscle", MUSCLES[p]);
                a.addProperty("tip", "感受" + MUSCLES[p] + "的发力，不要借力。");
                a.addProperty("bodyPart", PART_KEYS[p]);
                a.addProperty("video", PART_KEYS[p] + "_" + (i % 6 + 1));
                a.addProperty("bodyPartImg", PART_IMGS[p]);
                a.addProperty("bodyPartName", PART_NAMES[p]);
                list.add(a);
            }
        }
        return list;
    }

    static JsonArray referPlans() {
        JsonArray list = new JsonArray();
        for (int n = 0; n < 12; n++) {
            JsonObject plan = new JsonObject();
            plan.addProperty("id", n + 1);
            plan.addProperty("name", PLAN_NAMES[n] + "计划");
            plan.addProperty("desc", "每周训练" + PLAN_DAYS[n] + "天，每次先热身，再练两个部位。");
            plan.addProperty("target", TARGETS[n]);
            plan.addProperty("level", LEVELS[n % 3]);
            plan.addProperty("frequency", "每周" + PLAN_DAYS[n] + "次");
            plan.addProperty("img", LEVEL_IMGS[n % 3]);
            list.add(plan);
        }
        return list;
    }

    /**
     * Plans 1-8 hold 36 rows and plans 9-12 hold 35, 428 in all. Rows are dealt out over the plan's
     * training days in turn; each day starts with a warm-up and then alternates two body parts.
     */
    static JsonArray referPlanDetails() {
        JsonArray list = new JsonArray();
        long id = 1;
        for (int n = 0; n < 12; n++) {
            int days = PLAN_DAYS[n];
            int level = n % 3;
            int rows = n < 8 ? 36 : 35;
            for (int r = 0; r < rows; r++) {
                int day = r % days;
                int k = r / days;
                int partA = 1 + (n + day) % 10;
                int partB = 1 + (n + day + 5) % 10;
                long actionId = k == 0 ? actionId(0, (n + day) % 18)
                        : k % 2 == 1 ? actionId(partA, (k - 1) / 2) : actionId(partB, (k - 2) / 2);
                JsonObject d = new JsonObject();
                d.addProperty("id", id++);
                d.addProperty("referPlanId", n + 1);
                d.addProperty("actionId", actionId);
                // Days 1..7 are Monday..Sunday; training days are spread over the week.
                d.addProperty("dayId", 1 + day * 7 / days);
                d.addProperty("count", k == 0 ? 5 : 10 + 2 * level);
                d.addProperty("groupCount", k == 0 ? 1 : 3 + level);
                d.addProperty("restTime", k == 0 ? 0 : 60 - 15 * level);
                list.add(d);
            }
        }
        return list;
    }
}
