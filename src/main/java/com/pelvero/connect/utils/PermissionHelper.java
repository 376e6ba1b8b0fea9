/*
 * Decides, for each job-card screen element, whether the current user may see or edit it. The
 * inputs are a numeric status code, sometimes a click flag, and whether the user's permission list
 * from UserModel contains a given string resource. Most methods share one shape: when the rule
 * passes, the given view is made VISIBLE and 1 is returned. When it fails, mode 0 sets the view
 * GONE, any other mode passes the view to textHelpers.diasbleViews, and 0 is returned. Some
 * methods only ever show a view or only return a flag, leaving the view untouched on failure, so a
 * view shown earlier stays shown.
 */
package com.pelvero.connect.utils;

import android.content.Context;
import android.view.View;

import com.pelvero.connect.R;
import com.pelvero.connect.models.UserModel;

public class PermissionHelper {
    /**
     * The initial new UserModel() is replaced in the only constructor, so permission checks always
     * read the model passed in.
     */
    private UserModel userModel = new UserModel();
    /**
     * Used to resolve permission names from string and array resources on every check.
     */
    private Context context;

    /**
     * Both arguments are stored and read at each permission check, so methods that consult
     * permissions need them non-null.
     */
    public PermissionHelper(UserModel userModel, Context context) {
        this.userModel = userModel;
        this.context = context;
    }

    /**
     * Used in every non-zero mode branch in place of setting the view GONE.
     */
    TextHelpers textHelpers = new TextHelpers();

    /**
     * Passes when status is 8460 or 8463, isClirked is false and the vehicle-details edit
     * permission is held. For example, status 8463 with isClirked false and the permission returns
     * 1, while status 8471 returns 0 whatever the permission. A null status throws
     * NullPointerException on unboxing, and so does a null mode on the failure path.
     */
    public Integer VehicleEdit(boolean isClirked, Integer status, View view, Integer mode) {
        if ((status == 8460 || status == 8463) && !isClirked && userModel.getPermissionsArrayList().contains(context.getString(R.string.inward_job_card_tab_vehicle_details_edit))) {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {
            if (mode == 0) {
                view.setVisibility(View.GONE);
            } else {

                textHelpers.diasbleViews(view);
            }

            return 0;
        }

    }

    /**
     * Same rule as VehicleEdit, checked against the customer-details edit permission.
     */
    public Integer CustomerEdit(boolean isClirked, Integer status, View view, Integer mode) {
        if ((status == 8460 || status == 8463) && !isClirked && userModel.getPermissionsArrayList().contains(context.getString(R.string.inward_job_card_tab_customer_details_edit))) {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {
            if (mode == 0) {
                view.setVisibility(View.GONE);
            } else {

                textHelpers.diasbleViews(view);
            }

            return 0;
        }
    }

    /**
     * Unlike the 8460/8463 group, this needs isClirked to be true and status 8221, 8222 or 8223,
     * and reads no permission.
     */
    public Integer VehicleImagesEdit(boolean isClirked, Integer status, View view, Integer mode) {
        if ((status == 8221 || status == 8222 || status == 8223) && isClirked) {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {
            if (mode == 0) {
                view.setVisibility(View.GONE);
            } else {

                textHelpers.diasbleViews(view);
            }

            return 0;
        }
    }


    /**
     * The nested check gives the same result as VehicleEdit's single condition. Any status other
     * than 8460 or 8463 drops to the block below, which applies the same mode handling as the
     * inner failure branch.
     */
    public Integer OrderEdit(boolean isClirked, Integer status, View view, Integer mode) {
        if (status == 8460 || status == 8463) {
            if (!isClirked && userModel.getPermissionsArrayList().contains(context.getString(R.string.inward_job_card_tab_order_details_edit))) {
                view.setVisibility(View.VISIBLE);
                return 1;
            } else {
                if (mode == 0) {
                    view.setVisibility(View.GONE);
                } else {

                    textHelpers.diasbleViews(view);
                }

                return 0;
            }
        }
        // Reached only for statuses other than 8460 and 8463.
        if (mode == 0) {
            view.setVisibility(View.GONE);
        } else {
            textHelpers.diasbleViews(view);
        }
        return 0;

    }

    /**
     * Show-only: for status 8221, 8222 or 8223 the view becomes VISIBLE. Any other status returns
     * 0 without changing the view, so it keeps whatever visibility it already had.
     */
    public Integer OrderEditJC(Integer status, View view) {
        if (status == 8221 || status == 8222 || status == 8223) {
            view.setVisibility(View.VISIBLE);
            return 1;
        }
        return 0;

    }

    /**
     * Same status and isClirked-false rule as OrderEdit, gated by the inventory edit permission.
     */
    public Integer InventryEdit(boolean isClirked, Integer status, View view, Integer mode) {
        if (status == 8460 || status == 8463) {
            if (!isClirked && userModel.getPermissionsArrayList().contains(context.getString(R.string.inward_job_card_tab_inventory_edit))) {
                view.setVisibility(View.VISIBLE);
                return 1;
            } else {
                if (mode == 0) {
                    view.setVisibility(View.GONE);
                } else {

                    textHelpers.diasbleViews(view);
                }

                return 0;
            }

        }

        if (mode == 0) {
            view.setVisibility(View.GONE);
        } else {
            textHelpers.diasbleViews(view);
        }
        return 0;
    }

    /**
     * Same shape as OrderEdit, gated by the VOC capture edit permission.
     */
    public Integer VOCEdit(boolean isClirked, Integer status, View view, Integer mode) {
        if (status == 8460 || status == 8463) {
            if (!isClirked && userModel.getPermissionsArrayList().contains(context.getString(R.string.inward_job_card_tab_capture_voc_edit))) {
                view.setVisibility(View.VISIBLE);
                return 1;
            } else {
                if (mode == 0) {
                    view.setVisibility(View.GONE);
                } else {

                    textHelpers.diasbleViews(view);
                }

                return 0;
            }

        }

        if (mode == 0) {
            view.setVisibility(View.GONE);
        } else {
            textHelpers.diasbleViews(view);
        }
        return 0;
    }

    /**
     * Same shape as OrderEdit, gated by the road test edit permission.
     */
    public Integer RoadTestEdit(boolean isClirked, Integer status, View view, Integer mode) {
        if (status == 8460 || status == 8463  ) {
            if (!isClirked && userModel.getPermissionsArrayList().contains(context.getString(R.string.inward_job_card_tab_road_test_edit))) {
                view.setVisibility(View.VISIBLE);
                return 1;
            } else {
                if (mode == 0) {
                    view.setVisibility(View.GONE);
                } else {

                    textHelpers.diasbleViews(view);
                }

                return 0;
            }

        }

        if (mode == 0) {
            view.setVisibility(View.GONE);
        } else {
            textHelpers.diasbleViews(view);
        }
        return 0;
    }

    /**
     * Same rule as VehicleImagesEdit: isClirked true and status 8221, 8222 or 8223, with no
     * permission read.
     */
    public Integer DiagnosisEdit(boolean isClirked, Integer status, View view, Integer mode) {

        if ((status == 8221 || status == 8222 || status == 8223) && isClirked) {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {
            if (mode == 0) {
                view.setVisibility(View.GONE);
            } else {

                textHelpers.diasbleViews(view);
            }

            return 0;
        }
    }



    /**
     * Same rule as VehicleImagesEdit and DiagnosisEdit.
     */
    public Integer InspectionEdit(boolean isClirked, Integer status, View view, Integer mode) {
        if ((status == 8221 || status == 8222 || status == 8223) && isClirked) {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {
            if (mode == 0) {
                view.setVisibility(View.GONE);
            } else {

                textHelpers.diasbleViews(view);
            }

            return 0;
        }

    }

    /**
     * Same shape as OrderEdit, gated by the service-package-details edit permission.
     */
    public Integer DMSEdit(boolean isClirked, Integer status, View view, Integer mode) {
        if (status == 8460 || status == 8463 ) {
            if (!isClirked && userModel.getPermissionsArrayList().contains(context.getString(R.string.inward_job_card_tab_service_package_details_edit))) {
                view.setVisibility(View.VISIBLE);
                return 1;
            } else {
                if (mode == 0) {
                    view.setVisibility(View.GONE);
                } else {

                    textHelpers.diasbleViews(view);
                }

                return 0;
            }
        }
        if (mode == 0) {
            view.setVisibility(View.GONE);
        } else {
            textHelpers.diasbleViews(view);
        }
        return 0;

    }

    /**
     * Widens the accepted statuses to 8460, 8463 and 8471. For example, status 8471 with isClirked
     * false and the scheduled-maintenance edit permission returns 1, where VehicleEdit would
     * return 0.
     */
    public Integer ScheduleEdit(boolean isClirked, Integer status, View view, Integer mode) {
        if (status == 8460 || status == 8463 || status == 8471) {
            if (!isClirked && userModel.getPermissionsArrayList().contains(context.getString(R.string.inward_job_card_tab_scheduled_maintenance_edit))) {
                view.setVisibility(View.VISIBLE);
                return 1;
            } else {
                if (mode == 0) {
                    view.setVisibility(View.GONE);
                } else {

                    textHelpers.diasbleViews(view);
                }

                return 0;
            }
        }

        if (mode == 0) {
            view.setVisibility(View.GONE);
        } else {
            textHelpers.diasbleViews(view);
        }
        return 0;

    }

    /**
     * Accepts the same statuses as ScheduleEdit, including 8471, gated by the other-labour-parts
     * edit permission.
     */
    public Integer OEMEdit(boolean isClirked, Integer status, View view, Integer mode) {
        if (status == 8460 || status == 8463 || status == 8471) {
            if (!isClirked && userModel.getPermissionsArrayList().contains(context.getString(R.string.inward_job_card_tab_other_labour_parts_edit))) {
                view.setVisibility(View.VISIBLE);
                return 1;
            } else {
                if (mode == 0) {
                    view.setVisibility(View.GONE);
                } else {

                    textHelpers.diasbleViews(view);
                }

                return 0;
            }
        }

        if (mode == 0) {
            view.setVisibility(View.GONE);
        } else {
            textHelpers.diasbleViews(view);
        }
        return 0;

    }

    /**
     * Takes no click flag and checks only the estimate edit permission; it passes for status 8460,
     * 8463, 8469, 8471, 8473 or 8474. The first status group has no else, so a missing permission
     * falls through to the final block with the usual mode handling. For example, status 8469
     * without the permission and mode 0 sets the view GONE and returns 0.
     */
    public Integer EstimateEdit(Integer status, View view, Integer mode) {

        if (status == 8460 || status == 8463 || status == 8469 || status == 8471) {
            if (userModel.getPermissionsArrayList().contains(context.getString(R.string.inward_job_card_tab_estimate_edit))) {
                view.setVisibility(View.VISIBLE);
                return 1;
            }
        } else if (status == 8474 || status == 8473) {

            if (userModel.getPermissionsArrayList().contains(context.getString(R.string.inward_job_card_tab_estimate_edit))) {
                view.setVisibility(View.VISIBLE);
                return 1;
            } else {
                if (mode == 0) {
                    view.setVisibility(View.GONE);
                } else {

                    textHelpers.diasbleViews(view);
                }

                return 0;
            }
        } else {
            if (mode == 0) {
                view.setVisibility(View.GONE);
            } else {

                textHelpers.diasbleViews(view);
            }

            return 0;
        }

        if (mode == 0) {
            view.setVisibility(View.GONE);
        } else {
            textHelpers.diasbleViews(view);
        }
        return 0;


    }

    /**
     * Checks the permission first, then requires status to be exactly 2. Every failure returns 0
     * without touching the view.
     */
    public Integer EstimateEdit_(Integer status, View view) {
        {
            if (userModel.getPermissionsArrayList().contains(context.getString(R.string.inward_job_card_tab_estimate_edit))) {
                if (status == 2) {
                    view.setVisibility(View.VISIBLE);
                    return 1;
                } else return 0;
            }
        }
        return 0;
    }

    /**
     * Passes only for status 8473 or 8474, and reuses the estimate edit permission resource
     * instead of a separate one.
     */
    public Integer CustomerApproveEdit(Integer status, View view, Integer mode) {


        if (status == 8474 || status == 8473) {

            if (userModel.getPermissionsArrayList().contains(context.getString(R.string.inward_job_card_tab_estimate_edit))) {
                view.setVisibility(View.VISIBLE);
                return 1;
            } else {
                if (mode == 0) {
                    view.setVisibility(View.GONE);
                } else {

                    textHelpers.diasbleViews(view);
                }

                return 0;
            }
        } else {
            if (mode == 0) {
                view.setVisibility(View.GONE);
            } else {

                textHelpers.diasbleViews(view);
            }

            return 0;
        }

    }

    /**
     * Decides on status alone: 8460, 8463 or 8471 shows the view, with no permission or isClicked
     * check.
     */
    public Integer CustomerDeniedEdit(boolean isClicked, Integer status, View view, Integer mode) {
        if (status == 8460 || status == 8463 || status == 8471) {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {
            if (mode == 0) {
                view.setVisibility(View.GONE);
            } else {

                textHelpers.diasbleViews(view);
            }

            return 0;
        }


    }


    /**
     * booValue indexes the view_permissions_inward string array, and the entry found must be in
     * the user's permissions. An index outside the array throws ArrayIndexOutOfBoundsException and
     * a null one throws NullPointerException. There is no mode, so failure always sets GONE.
     */
    public Integer ViewTabHideInward(Integer booValue, View view) {
        if (userModel.getPermissionsArrayList().contains(context.getResources().getStringArray(R.array.view_permissions_inward)[booValue])) {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {
            view.setVisibility(View.GONE);
            return 0;
        }
    }

    /**
     * Same as ViewTabHideInward, but indexes view_permissions_jobCard.
     */
    public Integer ViewTabHideJobCard(Integer booValue, View view) {
        if (userModel.getPermissionsArrayList().contains(context.getResources().getStringArray(R.array.view_permissions_jobCard)[booValue])) {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {
            view.setVisibility(View.GONE);
            return 0;
        }
    }

    /**
     * The permission lookup comes before the status test in the &&, so booValue is used as an
     * array index even when status is not 8231. A bad index therefore throws whatever the status;
     * failure always sets GONE.
     */
    public Integer SpliOrder(Integer status, Integer booValue, View view) {
        if (userModel.getPermissionsArrayList().contains(context.getResources().getStringArray(R.array.view_permissions_jobCard)[booValue]) && status == 8231) {
            view.setVisibility(View.VISIBLE);
            return 1;

        } else {
            view.setVisibility(View.GONE);
            return 0;
        }

    }

    /**
     * Needs status 8220 or 8221, isClickd true and the bay edit permission. Unlike the other edit
     * methods, mode comes before the flag in the parameter list.
     */
    public Integer BayEdit(Integer status, View view, Integer mode, boolean isClickd) {
        if ((status == 8220 || status == 8221) && isClickd && userModel.getPermissionsArrayList().contains(context.getResources().getString(R.string.inward_job_card_tab_bay_edit))) {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {
            if (mode == 0) {
                view.setVisibility(View.GONE);
            } else {

                textHelpers.diasbleViews(view);
            }
            return 0;
        }

    }


    /**
     * Here booValue is compared as a value, not used as an index: it must equal 8300, and status
     * must be none of 8224, 8225, 8226, 8227 and 8231. For example, booValue 8300 with status 8228
     * shows the view, while status 8231 does not.
     */
    public Integer MaterialEdit(Integer status, Integer booValue, View view, Integer mode) {
        if (booValue == 8300 && (status != 8224 && status != 8225 && status != 8226 && status != 8227 && status != 8231)) {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {
            if (mode == 0) {
                view.setVisibility(View.GONE);
            } else {

                textHelpers.diasbleViews(view);
            }

            return 0;
        }
    }

    /**
     * Show-only overload: status 8302 makes the view VISIBLE; anything else returns 0 and leaves
     * the view as it is.
     */
    public Integer MaterialEdit(Integer status, View view) {

        if (status == 8302) {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Blocks only statuses 8224 to 8227; unlike MaterialEdit, 8231 passes, and no permission is
     * read.
     */
    public Integer MaterialAdd(Integer status, View view, Integer mode) {

        if (status != 8224 && status != 8225 && status != 8226 && status != 8227) {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {
            if (mode == 0) {
                view.setVisibility(View.GONE);
            } else {

                textHelpers.diasbleViews(view);
            }

            return 0;
        }
    }

    /**
     * The narrowest block list: only 8225 and 8226 fail, so for example 8224 still shows the view.
     */
    public Integer ReturnableAddEdit(Integer status, View view, Integer mode) {

        if (status != 8225 && status != 8226) {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {
            if (mode == 0) {
                view.setVisibility(View.GONE);
            } else {

                textHelpers.diasbleViews(view);
            }

            return 0;
        }
    }

    /**
     * Passes only for status 8221.
     */
    public Integer ScheduleEditAssignLog(Integer status, View view, Integer mode) {
        if (status == 8221) {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {
            if (mode == 0) {
                view.setVisibility(View.GONE);
            } else {

                textHelpers.diasbleViews(view);
            }

            return 0;
        }
    }

    /**
     * Passes only for status 8222, so for any one status at most one of this and
     * ScheduleEditAssignLog returns 1.
     */
    public Integer ScheduleReview(Integer status, View view, Integer mode) {
        if (status == 8222) {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {
            if (mode == 0) {
                view.setVisibility(View.GONE);
            } else {

                textHelpers.diasbleViews(view);
            }

            return 0;
        }
    }


    /**
     * Returns a code and touches no view: 1 when the bay edit permission is held, otherwise 2 when
     * the split order edit permission is held, otherwise 0. The bay check runs first, so a user
     * holding both gets 1.
     */
    public Integer JobCardView() {

        if (userModel.getPermissionsArrayList().contains(context.getResources().getString(R.string.inward_job_card_tab_bay_edit))) {

            return 1;
        } else
            if (userModel.getPermissionsArrayList().contains(context.getResources().getString(R.string.inward_job_card_tab_split_order_edit))) {

            return 2;
        } else {
            return 0;
        }

    }

    /**
     * Blocks statuses 8224 to 8228 and 8231. LaboursPartsEdit tests the same list without a view,
     * so the two lists must be changed together to stay consistent.
     */
    public Integer PartLabourAdd(Integer status, View view, Integer mode) {
        if (status != 8224 && status != 8225 && status != 8226 && status != 8227 && status != 8228 && status != 8231) {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {
            if (mode == 0) {
                view.setVisibility(View.GONE);
            } else {

                textHelpers.diasbleViews(view);
            }

            return 0;
        }
    }

    /**
     * Flag-only form of PartLabourAdd's status rule: for example, 8229 gives 1 and 8228 gives 0.
     */
    public Integer LaboursPartsEdit(Integer status) {
        if (status != 8224 && status != 8225 && status != 8226 && status != 8227 && status != 8228 && status != 8231) {
            return 1;
        }
        return 0;

    }

    /**
     * Returns 1 only for status 8231 with the split order edit permission; only the flag is
     * returned and the view's visibility is not changed here.
     */
    public Integer SplitOrdersEdit(Integer status, View view, Integer mode) {
        if (status == 8231 && userModel.getPermissionsArrayList().contains(context.getResources().getString(R.string.inward_job_card_tab_split_order_edit))) {
            return 1;
        } else {

            return 0;
        }
    }

    /**
     * Here mode is part of the condition rather than choosing how to hide: it must be 0, together
     * with status 8460, 8463 or 8476 and the vehicle-details view permission. On failure the view
     * is left unchanged.
     */
    public Integer cancelInward(Integer status, View view, Integer mode) {
        if (userModel.getPermissionsArrayList().contains(context.getResources().getString(R.string.inward_job_card_tab_vehicle_details_view))
                && (status == 8460 || status == 8463 || status == 8476) && mode == 0) {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {

            return 0;
        }
    }

    /**
     * Shows the view for status 8470, 8468 or 8461 with no permission check; other statuses return
     * 0 and leave the view unchanged.
     */
    public Integer pdf( Integer status, View view) {
        if ( status == 8470 ||  status == 8468 || status == 8461)  {
            view.setVisibility(View.VISIBLE);
            return 1;
        } else {

            return 0;
        }
    }

}
