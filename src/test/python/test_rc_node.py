"""Tests of the XML-RPC daemon rc_node.py, run as a process against the sensor stand-in.

Each module test makes the daemon calls in the order the generated robot script makes them and
compares the results with the stand-in's scene file.
"""

import json
import math
import socket
import subprocess
import sys
import time
import unittest
import urllib.request
import xmlrpc.client
from pathlib import Path

ROOT = Path(__file__).resolve().parents[3]
DAEMON = ROOT / "src/main/resources/com/teldaren/rc_urcap/daemon/rc_node.py"
SCENE = json.loads((ROOT / "stubs/rc_visard/scene.json").read_text())
ZERO = dict.fromkeys(("x", "y", "z", "rx", "ry", "rz"), 0.0)


def free_port():
    with socket.socket() as s:
        s.bind(("127.0.0.1", 0))
        return s.getsockname()[1]


def by_z(objects):
    """Scene objects in the sensor's order: highest first."""
    return sorted(objects, key=lambda o: -o["pose"]["position"]["z"])


def pos(pose):
    return [round(pose[k], 6) for k in "xyz"]


def pose(p):
    return [round(p[k], 6) for k in ("x", "y", "z", "rx", "ry", "rz")]


def spos(obj):
    return [round(obj["pose"]["position"][k], 6) for k in "xyz"]


def spose(obj):
    """Scene pose as the daemon hands it out: roll, pitch, yaw (scene rotations are about z only)."""
    q = obj["pose"]["orientation"]
    return spos(obj) + [0.0, 0.0, round(2 * math.atan2(q["z"], q["w"]), 6)]


class RcNodeTest(unittest.TestCase):
    @classmethod
    def setUpClass(cls):
        sensor_port, daemon_port = free_port(), free_port()
        cls.ip = "127.0.0.1:%d" % sensor_port
        for command in (["stubs/rc_visard/rc_visard_standin.py", "--port", str(sensor_port),
                         "--scene", "stubs/rc_visard/scene.json"], [str(DAEMON), "--port", str(daemon_port)]):
            process = subprocess.Popen([sys.executable] + command, cwd=ROOT, stdout=subprocess.DEVNULL)
            cls.addClassCleanup(process.wait)
            cls.addClassCleanup(process.terminate)
        cls.d = xmlrpc.client.ServerProxy("http://127.0.0.1:%d/RPC2" % daemon_port)
        for attempt in range(100):
            try:
                cls.rest("/api/v2/system")
                cls.d.system.listMethods()
                break
            except OSError:
                if attempt == 99:
                    raise
                time.sleep(0.1)
        cls.d.add_sensor(cls.ip, "0")

    @classmethod
    def rest(cls, path, body=None):
        data = None if body is None else json.dumps(body).encode()
        request = urllib.request.Request("http://" + cls.ip + path, data, method="GET" if body is None else "PUT")
        with urllib.request.urlopen(request, timeout=5) as reply:
            return json.loads(reply.read())

    def call(self, name, *args):
        return getattr(self.d, name)(self.ip, "0", *args)

    def run_job(self, module, status, trigger, *args, code=0):
        """Trigger, poll the ready flag as the script does, then check the device's return code."""
        self.assertEqual(self.call(trigger, *args), 0)
        for _ in range(100):
            if self.call("is_%s_ready" % module):
                break
            time.sleep(0.05)
        else:
            self.fail("the %s job did not finish" % module)
        self.assertEqual(self.call(status), code)

    def drain(self, getter):
        """Calls the getter until it hands out the zero pose."""
        poses = []
        while True:
            p = self.call(getter)
            if p == ZERO:
                return poses
            poses.append(p)

    def test_itempick_grasps_within_item_size_with_pre_grasp_offset(self):
        self.run_job("ip", "get_ip_grasp_computation_status", "trigger_ip_compute_grasps_thread", [20, 20], "-1",
                     "-1", "external", ZERO, "schmalz_ecbpi", [0, 0, -50], [150, 100, 60], "BAG")
        items = by_z(i for i in SCENE["items"] if i["bounding_box"]["x"] <= 0.15)
        self.assertEqual(len(items), 2)
        self.assertEqual(self.call("get_ip_remaining_grasps_count"), 2)
        self.assertEqual(self.call("get_ipai_bounding_box"), [items[0]["bounding_box"][k] for k in "xyz"])
        self.assertEqual([pose(p) for p in self.drain("get_ip_grasp")], [spose(i) for i in items])
        self.assertEqual(self.call("get_ip_pre_grasp_offset"), dict(ZERO, z=-0.05))
        self.assertEqual(self.call("get_ip_remaining_grasps_count"), 0)

    def test_boxpick_rectangles_in_load_carrier(self):
        self.run_job("bp", "get_bp_computation_status", "trigger_bp_compute_grasps_thread", [150, 100, 310, 210],
                     "bin_1", "-1", "external", ZERO, "-1", [0, 0, 0])
        got = []
        while self.call("is_bp_item_available"):
            size = self.call("get_bp_item_size")
            got.append((size, pose(self.call("get_bp_item_grasp"))))
        self.assertEqual(got, [([b["rectangle"]["x"], b["rectangle"]["y"]], spose(b)) for b in by_z(SCENE["boxes"])])
        self.assertEqual(self.call("get_bp_item_grasp"), ZERO)
        self.assertEqual(pose(self.call("get_bp_lc_pose")), spose(SCENE["load_carriers"][0]))
        self.assertEqual(self.call("get_bp_pre_grasp_offset"), ZERO)
        self.assertEqual(self.call("get_bp_remaining_grasps_count"), 0)

    def test_boxpick_textured_box(self):
        self.run_job("bp", "get_bp_computation_status", "trigger_bm_compute_grasps_thread", "box_cereal", "-1", "-1",
                     "external", ZERO, "-1", [0, 0, 0])
        self.assertEqual([pose(p) for p in self.drain("get_bp_item_grasp")],
                         [spose(b) for b in SCENE["boxes"] if b.get("template_id") == "box_cereal"])

    def test_silhouette_grasp_id_is_peeked_before_each_grasp(self):
        # The stand-in keeps a preferred orientation; this test sets the one it relies on: the
        # grasps on each object come in order of their angle to the identity.
        self.assertEqual(self.call("set_preferred_orientation", "rc_silhouettematch", ZERO, "camera"), 0)
        self.run_job("silhouette", "get_silhouette_computation_status",
                     "trigger_silhouette_compute_grasps_thread_collision", "bracket", "-1", "-1", 0, "external", ZERO,
                     "-1", [])
        objects = by_z(o for o in SCENE["silhouettes"] if o["template_id"] == "bracket")
        grasps = sorted((g for g in SCENE["grasps"] if g["template_id"] == "bracket"),
                        key=lambda g: -abs(g["pose"]["orientation"]["w"]))
        self.assertEqual(self.call("get_silhouette_remaining_grasps_count"), len(objects) * len(grasps))
        got = []
        while self.call("get_silhouette_remaining_grasps_count"):
            grasp_id = self.call("get_silhouette_grasp_id")
            self.assertEqual(self.call("get_silhouette_grasp_id"), grasp_id)
            got.append((grasp_id, pos(self.call("get_silhouette_grasp"))))
        self.assertEqual([i for i, _ in got], [g["id"] for g in grasps] * len(objects))
        # A grasp at the template's origin lies at its instance's position.
        origin = next(g["id"] for g in grasps if not any(g["pose"]["position"].values()))
        self.assertEqual([p for i, p in got if i == origin], [spos(o) for o in objects])
        self.assertEqual(self.call("get_silhouette_grasp"), ZERO)
        self.assertEqual(self.call("get_silhouette_remaining_items_count"), len(objects))
        self.assertEqual([pose(p) for p in self.drain("get_silhouette_pose")], [spose(o) for o in objects])
        self.assertEqual(self.call("get_silhouette_remaining_items_count"), 0)

    def test_silhouette_ai_uses_preferred_orientation_given_as_rpy(self):
        # Roll pi then pitch pi is a turn by pi about z; read as a rotation vector it would not be.
        self.assertEqual(self.call("set_preferred_orientation", "rc_silhouettematch",
                                   dict(ZERO, rx=math.pi, ry=math.pi), "camera"), 0)
        self.run_job("silhouette", "get_silhouette_computation_status",
                     "trigger_silhouette_ai_compute_grasps_thread_collision", "bracket", "-1", "-1", "external",
                     ZERO, "-1", [])
        turned = next(g["id"] for g in SCENE["grasps"]
                      if g["template_id"] == "bracket" and g["pose"]["orientation"]["z"] == 1.0)
        self.assertEqual(self.call("get_silhouette_grasp_id"), turned)

    def test_silhouette_region_2d_goes_with_the_object(self):
        # The sensor reads the 2-D region only inside object_to_detect: an unknown one fails there.
        self.run_job("silhouette", "get_silhouette_computation_status",
                     "trigger_silhouette_compute_grasps_thread_collision", "bracket", "no_such_region", "-1", 0,
                     "external", ZERO, "-1", [], code=-1)

    def test_silhouette_calibrate_offset_in_mm(self):
        self.assertEqual(self.call("silhouette_calibrate", "STEREO", "-1", 20, "external", ZERO), 0)
        plane = self.rest("/api/v2/pipelines/0/nodes/rc_silhouettematch/services/get_base_plane_calibration",
                          {"args": {"pose_frame": "camera"}})["response"]["plane"]
        self.assertAlmostEqual(plane["distance"], SCENE["base_plane"]["distance"] + 0.02)
        self.assertEqual(self.call("silhouette_calibrate", "LASER", "-1", 20, "external", ZERO), -904)

    def test_cadmatch_grasps_and_matches(self):
        self.run_job("cad", "get_cad_computation_status", "trigger_cad_detect_thread", "housing", "-1", "-1",
                     "housing_upright", ZERO, "-1", [])
        objects = by_z(o for o in SCENE["cad_objects"] if o["template_id"] == "housing")
        grasp = next(g for g in SCENE["grasps"] if g["template_id"] == "housing")
        got = []
        while self.call("is_cad_grasp_available"):
            got.append((self.call("get_cad_grasp_id"), pos(self.call("get_cad_grasp"))))
        # The housing grasp lies straight above the object's origin.
        lift = grasp["pose"]["position"]["z"]
        self.assertEqual(got, [(grasp["id"], spos(o)[:2] + [round(spos(o)[2] + lift, 6)]) for o in objects])
        self.assertTrue(self.call("is_cad_match_available"))
        self.assertEqual(self.call("get_cad_remaining_matches_count"), len(objects))
        self.assertEqual([pose(p) for p in self.drain("get_cad_match_pose")], [spose(o) for o in objects])
        self.assertFalse(self.call("is_cad_match_available"))
        self.assertEqual(self.call("get_cad_remaining_matches_count"), 0)
        self.assertEqual(self.call("get_cad_remaining_grasps_count"), 0)
        self.assertEqual(self.call("warmup_cad_template", "no_such_template"), -1)

    def test_april_tag_size_in_mm(self):
        tag = SCENE["april_tags"][0]
        self.run_job("at", "get_at_pose_computation_status", "trigger_at_compute_poses_thread", tag["id"],
                     round(2000 * tag["size"]), "external", ZERO)
        self.assertTrue(self.call("is_at_pose_available"))
        self.assertEqual(self.call("get_at_tag_id"), tag["id"])
        self.assertEqual(self.call("get_at_remaining_tags_count"), 1)
        # At twice its real size a tag is estimated at twice its distance.
        self.assertEqual(pos(self.call("get_at_pose")), [round(2 * v, 6) for v in spos(tag)])
        self.assertFalse(self.call("is_at_pose_available"))
        self.assertEqual(self.call("get_at_remaining_tags_count"), 0)

    def test_qr_codes(self):
        self.run_job("qr", "get_qr_pose_computation_status", "trigger_qr_compute_poses_thread", "-1", -1, "external",
                     ZERO)
        self.assertEqual([pose(p) for p in self.drain("get_qr_pose")], [spose(q) for q in by_z(SCENE["qr_codes"])])
        self.assertEqual(self.call("get_qr_remaining_tags_count"), 0)

    def test_set_and_reset_parameter(self):
        path = "/api/v2/pipelines/0/nodes/rc_itempick/parameters/max_grasps"
        self.assertTrue(self.call("set_parameter", "rc_itempick", "max_grasps", "2"))
        self.assertEqual(self.rest(path)["value"], 2)
        self.assertFalse(self.call("set_parameter", "rc_itempick", "no_such_parameter", "2"))
        self.assertTrue(self.call("reset_parameters", "rc_itempick"))
        self.assertEqual(self.rest(path)["value"], SCENE["nodes"]["rc_itempick"]["max_grasps"]["value"])

    def test_measure_depth_passes_device_answer(self):
        reply = self.rest("/api/v2/pipelines/0/nodes/rc_measure/services/measure_depth",
                          {"args": {"pose_frame": "camera"}})["response"]["measurement"]
        self.assertEqual(self.call("trigger_measure_depth", dict(ZERO, z=0.5, rz=1.0), "camera", "-1"),
                         [0, reply["mean_z"], reply["min_z"], reply["max_z"]])

    def test_set_stroke_schunk_in_mm(self):
        self.assertEqual(self.call("set_stroke_schunk", "schunk_egp", 25), 0)
        grippers = self.rest("/api/v2/nodes/rc_gripper_db/services/get_grippers_schunk",
                             {"args": {"gripper_ids": ["schunk_egp"]}})["response"]["grippers"]
        self.assertAlmostEqual(grippers[0]["stroke"], 0.025)

    def test_unknown_sensor_and_unreachable_device(self):
        ip = "127.0.0.1:%d" % free_port()
        self.assertEqual(self.d.trigger_at_compute_poses_thread(ip, "0", "-1", -1, "external", ZERO), -900)
        self.assertEqual(self.d.get_at_pose_computation_status(ip, "0"), -900)
        self.d.add_sensor(ip, "0")
        self.assertEqual(self.d.trigger_service(ip, "0", "rc_itempick", "start"), -901)
        self.assertFalse(self.d.is_at_ready(ip, "0"))

    def test_busy_until_device_call_ends(self):
        with socket.socket() as silent:
            silent.bind(("127.0.0.1", 0))
            silent.listen()
            ip = "127.0.0.1:%d" % silent.getsockname()[1]
            self.d.add_sensor(ip, "0")
            self.assertEqual(self.d.trigger_at_compute_poses_thread(ip, "0", "-1", -1, "external", ZERO), 0)
            self.assertEqual(self.d.trigger_qr_compute_poses_thread(ip, "0", "-1", -1, "external", ZERO), -902)
            self.assertFalse(self.d.is_at_ready(ip, "0"))
        # Closing the socket resets the waiting connection: the call ends as unreachable.
        for _ in range(100):
            if self.d.is_at_ready(ip, "0"):
                break
            time.sleep(0.05)
        self.assertEqual(self.d.get_at_pose_computation_status(ip, "0"), -901)
        self.assertEqual(self.d.trigger_qr_compute_poses_thread(ip, "0", "-1", -1, "external", ZERO), 0)

    def test_invalid_input(self):
        self.assertEqual(self.call("trigger_bp_compute_grasps_thread", [100, 200], "-1", "-1", "external", ZERO,
                                   "-1", [0, 0, 0]), -903)
        self.assertEqual(self.call("trigger_bp_compute_grasps_thread", [1, 2, 3, 4], "-1", "-1", "world", ZERO,
                                   "-1", [0, 0, 0]), -905)
        self.assertEqual(self.call("trigger_cad_detect_thread", "housing", "-1", "-1", "", ZERO, "-1", [0, 10]), -906)


if __name__ == "__main__":
    unittest.main()
